/*
 * Last of the three staggered starters, posted at 3000 ms. It starts anim_set2, anim_set6 and
 * anim_set7 on animImage2, animImage6 and animImage7. After it runs, every one of animImage1 to
 * animImage7 is animating.
 */
package app.scan.home;

import android.view.animation.Animation;

public class ThirdAnimSetStarter implements Runnable {
    public final AppScanFragment fragment;
    public final Animation firstAnim;
    public final Animation secondAnim;
    public final Animation thirdAnim;

    public ThirdAnimSetStarter(AppScanFragment fragment,
                               Animation firstAnim,
                               Animation secondAnim,
                               Animation thirdAnim)
    {
        this.fragment = fragment;
        this.firstAnim = firstAnim;
        this.secondAnim = secondAnim;
        this.thirdAnim = thirdAnim;
    }

    @Override
    public void run() {
        this.fragment.animImage2.startAnimation(this.firstAnim);
        this.fragment.animImage6.startAnimation(this.secondAnim);
        this.fragment.animImage7.startAnimation(this.thirdAnim);
    }
}
