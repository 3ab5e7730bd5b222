/*
 * Keeps a static stack of Fragment objects as bookkeeping for screen navigation: push adds to the
 * top, the pop methods remove from the top, and currentFragment reads the top. The class only
 * records fragments and sets their arguments; it runs no fragment transactions. Instances come
 * only from getScreenManager, which also creates the stack, so it must be called before the other
 * methods touch fragmentStack.
 */
package com.taltevel.frame.manager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import java.util.Stack;

/**
 * 界面管理器, 对Fragment进行管理的类
 */
public class ScreenFragmentManager {

    private static final String TAG = ScreenFragmentManager.class.getSimpleName();

    /**
     * Public and static, so it is shared by all callers and can be changed outside these methods.
     */
    public static Stack<Fragment> fragmentStack;
    private static ScreenFragmentManager instance;

    private ScreenFragmentManager() {
    }

    /**
     * 单一实例
     */
    public static ScreenFragmentManager getScreenManager() {
        if (instance == null) {
            instance = new ScreenFragmentManager();
        }

        if (fragmentStack == null) {
            fragmentStack = new Stack<Fragment>();
        }

        return instance;
    }


    public void exit() {
    }



    /**
     * 结束当前Fragment(堆栈中最上面的Fragment)
     */
    public void popupCurrentFragment() {
        // Does nothing when the stack is empty.
        Fragment fragment = currentFragment();
        if (fragment != null)
            popFragment(currentFragment());
    }

    /**
     * 结束fragment
     *
     * @param fragment
     */
    public void popFragment(Fragment fragment) {
        if (fragment != null) {
            // The topmost copy goes: a fragment pushed twice keeps its lower one.
            int index = fragmentStack.lastIndexOf(fragment);
            if (index >= 0) {
                fragmentStack.remove(index);
            }
        }
    }

    /**
     * 获得当前Fragment
     * @return Fragment
     */
    public Fragment beforFragment() {
        // Returns the top element, the same one currentFragment returns, or null when the stack is
        // empty or null.
        Fragment fragment = null;
        try {
            fragment = fragmentStack.size() >= 1 ? fragmentStack
                    .elementAt(fragmentStack.size() - 1) : null;
        } catch (Exception e) {
            return null;
        }
        return fragment;
    }

    public Fragment currentFragment() {
        Fragment fragment = null;
        try {
            // lastElement throws on an empty stack and a null stack throws too; both give null,
            // which is what ends the pop loops below.
            fragment = fragmentStack.lastElement();
        } catch (Exception e) {
            return null;
        }


        return fragment;
    }

    /**
     * 添加Fragment到堆栈
     */
    public void pushFragment(Fragment fragment) {
        fragmentStack.add(fragment);
    }

    /**
     * 从栈顶结束Fragment, 直到遇到指定类的Fragment
     */
    public void popAllFragmentExceptOne(@SuppressWarnings("rawtypes") Class cls) {
        // Compares exact classes, so a subclass of cls does not stop the loop; when no fragment of
        // cls is on the stack, the stack ends empty.
        while (true) {
            Fragment fragment = currentFragment();
            if (fragment == null) {
                break;
            }
            if (fragment.getClass().equals(cls)) {
                break;
            }
            popFragment(fragment);
        }
    }

    /**
     * 结束所有Fragment, 然后添加指定Fragment
     */
    public void popAllFragmentAddMe(Fragment myFragment) {
        // Leaves the stack holding only myFragment: other fragments are popped from the top,
        // myFragment is removed too when it reaches the top, and it is pushed once at the end.
        // myFragment must not be null while the stack has entries.
        while (true) {
            Fragment fragment = currentFragment();
            if (fragment == null) {
                break;
            }
            if (!myFragment.equals(fragment)) {
                Log.e(TAG, "Fragment name:" + fragment.getClass().getSimpleName());
                popFragment(fragment);
            } else {
                // remove(Object) drops the lowest copy of myFragment, so with two copies the loop
                // runs again and removes the other before the stack is empty.
                fragmentStack.remove(myFragment);
            }

        }
        pushFragment(myFragment);
    }


    /**
     * 结束所有Fragment并退出程序
     */
    public void popAllFragment() {
        while (true) {
            Fragment fragment = currentFragment();
            if (fragment == null) {
                break;
            }
            popFragment(fragment);
        }
        fragmentStack.removeAllElements();
        fragmentStack.clear();
        // Ends the whole process after the stack is emptied; the method never returns.
        System.exit(0);
    }

    /**
     * 结束所有Fragment
     */
    public void popAllFragments() {
        // Empties the stack the same way as popAllFragment but leaves the process running.
        while (true) {
            Fragment fragment = currentFragment();
            if (fragment == null) {
                break;
            }
            popFragment(fragment);
        }
        fragmentStack.removeAllElements();
        fragmentStack.clear();
    }

    /**
     * go Head Helper method for activity
     */
    public void goAheadHandler(Fragment mfragment) {
        pushFragment(mfragment);
    }

    /**
     * go back Helper method for activity
     */
    public void goBackHandler(Fragment mfragment) {
        // Pops the current top entry; with an empty stack nothing changes.
        getScreenManager().popupCurrentFragment();
        if (fragmentStack != null) {

        }
    }


    /*********************
     * Helper method for fragment
     **********************/

    /**
     * Back Helper method for activity
     */
    public void Back(FragmentActivity mfragment) {
        // Pops the current top entry the same way as goBackHandler; with an empty stack nothing
        // changes.
        getScreenManager().popupCurrentFragment();
        if (fragmentStack != null) {

        }
    }

    /**
     * Only sets arg on fragment and pushes it onto the stack, as replaces does too; nothing is
     * swapped on screen here.
     */
    public void replace(Fragment mfragment, Fragment fragment, Bundle arg) {
        fragment.setArguments(arg);
        getScreenManager().pushFragment(fragment);
    }

    public void replaces(FragmentActivity mactivity,
                         Fragment fragment, Bundle arg) {
        fragment.setArguments(arg);
        getScreenManager().pushFragment(fragment);
    }

}
