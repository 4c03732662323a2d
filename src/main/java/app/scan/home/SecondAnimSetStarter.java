/*
 * Second of the three delayed starters, posted at 2000 ms. It starts anim_set3 on animImage3 and
 * anim_set5 on animImage5, looking the views up through the fragment at run time.
 */
package app.scan.home;

import android.view.animation.Animation;

public class SecondAnimSetStarter implements Runnable {
    public final AppScanFragment fragment;
    public final Animation firstAnim;
    public final Animation secondAnim;

    public SecondAnimSetStarter(AppScanFragment fragment,
                                Animation firstAnim,
                                Animation secondAnim)
    {
        this.fragment = fragment;
        this.firstAnim = firstAnim;
        this.secondAnim = secondAnim;
    }

    @Override
    public void run() {
        this.fragment.animImage3.startAnimation(this.firstAnim);
        this.fragment.animImage5.startAnimation(this.secondAnim);
    }
}
