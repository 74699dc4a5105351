package app.devicemap;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import b.b.k.e_2;

/**
 * Routes content views, menus and lifecycle events to one lazily created e_2 delegate.
 */
public abstract class DelegatePreferenceActivity extends PreferenceActivity {
    public e_2 delegate;

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams layoutParams) {
        getDelegate().d(view, layoutParams);
    }

    @Override
    public MenuInflater getMenuInflater() {
        return getDelegate().l();
    }

    @Override
    public void invalidateOptionsMenu() {
        getDelegate().o();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        getDelegate().p(configuration);
    }

    @Override
    public void onCreate(Bundle bundle) {
        // The delegate is set up before super.onCreate. The other lifecycle hooks call super first
        // and the delegate after.
        getDelegate().n();
        getDelegate().q(bundle);
        super.onCreate(bundle);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getDelegate().r();
    }

    @Override
    public void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);
        getDelegate().s(bundle);
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        getDelegate().t();
    }

    @Override
    public void onStop() {
        super.onStop();
        getDelegate().w();
    }

    @Override
    public void onTitleChanged(CharSequence charSequence, int i) {
        super.onTitleChanged(charSequence, i);
        getDelegate().F(charSequence);
    }

    /**
     * Content views go only to the delegate. The framework's own setContentView is never called.
     */
    @Override
    public void setContentView(int i) {
        getDelegate().A(i);
    }

    @Override
    public void setContentView(View view) {
        getDelegate().B(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        getDelegate().C(view, layoutParams);
    }

    /**
     * Created on first use and then reused, so every override talks to the same instance.
     */
    public final e_2 getDelegate() {
        if (this.delegate == null) {
            this.delegate = e_2.g(this, null);
        }
        return this.delegate;
    }
}
