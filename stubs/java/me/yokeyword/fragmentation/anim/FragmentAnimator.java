// Stand-in for the Fragmentation library: holds the four transition animation ids of a fragment
// (enter, exit, pop enter, pop exit). The stand-in's transactions do not play them.
package me.yokeyword.fragmentation.anim;

/**
 * Unlike the library's class, no getters read these back.
 */
public class FragmentAnimator {
    private final int enter;
    private final int exit;
    private final int popEnter;
    private final int popExit;

    public FragmentAnimator(int enter, int exit, int popEnter, int popExit) {
        this.enter = enter;
        this.exit = exit;
        this.popEnter = popEnter;
        this.popExit = popExit;
    }
}
