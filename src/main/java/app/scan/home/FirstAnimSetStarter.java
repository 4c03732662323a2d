/*
 * Posted by AppScanFragment.onViewCreated with a 1000 ms delay, it starts anim_set1 on animImage1
 * and anim_set4 on animImage4. It reads the fragment's views only when run, so onDestroy removes
 * it from the handler if it is still pending.
 */
package app.scan.home;

import android.view.animation.Animation;

public class FirstAnimSetStarter implements Runnable {
    public final AppScanFragment fragment;
    public final Animation firstAnim;
    public final Animation secondAnim;

    public FirstAnimSetStarter(AppScanFragment fragment,
                               Animation firstAnim,
                               Animation secondAnim)
    {
        this.fragment = fragment;
        this.firstAnim = firstAnim;
        this.secondAnim = secondAnim;
    }

    @Override
    public void run() {
        this.fragment.animImage1.startAnimation(this.firstAnim);
        this.fragment.animImage4.startAnimation(this.secondAnim);
    }
}
