/*
 * Base for tabbed fragments. It sets context and the preferences on attach and tracks visibility
 * from setUserVisibleHint. Subclasses implement delayLoad for loading that should wait until the
 * tab is shown.
 */
package com.elmetec.teacher.activity.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;

/**
 * 所有标签页的基类。isVisible 记录在 ViewPager 中是否可见，可见且视图已建好时调用 delayLoad
 */
public abstract class BaseFragment extends Fragment {

    protected Context context;
    protected SharedPreferences sharedPreferences;
    protected boolean isVisible;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        sharedPreferences = context.getSharedPreferences("Elmetec", Context.MODE_PRIVATE);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        // delayLoad runs only when the tab becomes visible and its view already exists. A hint
        // that arrives before the view is created only sets isVisible, so the subclass has to load
        // from its own view setup.
        if (isVisibleToUser && getView() != null) {
            delayLoad();
        }
    }

    protected abstract void delayLoad();

    protected void initialWidget() {
    }

    protected void initialInstance() {
    }

    protected void initialData() {
    }
}
