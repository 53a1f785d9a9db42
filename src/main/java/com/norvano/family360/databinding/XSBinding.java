/*
 * Holds typed references to fourteen views of one screen layout: buttons, text views, images, a
 * plain View and a toolbar. Static inflate and bind methods go through ViewDataBinding with that
 * layout resource. The non-deprecated overloads fill in DataBindingUtil's default component and
 * call the deprecated ones. Those do the work and cast the result to this class.
 */
package com.norvano.family360.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.norvano.family360.R;
import com.norvano.family360.customfonts.CustomMediumButton;
import com.norvano.family360.customfonts.CustomRegularTextView;

/**
 * Abstract; the subclass supplies the views from its mapping array.
 */
public abstract class XSBinding extends ViewDataBinding {
    @NonNull
    public final CustomRegularTextView alternateScreen;
    @NonNull
    public final ImageView back;
    @NonNull
    public final CustomMediumButton contactSupport;
    @NonNull
    public final CustomMediumButton dontAskAgain;
    @NonNull
    public final ImageView imageI;
    @NonNull
    public final ImageView imageIi;
    @NonNull
    public final View line;
    @NonNull
    public final CustomMediumButton moreHelp;
    @NonNull
    public final CustomMediumButton nextScreen;
    @NonNull
    public final CustomMediumButton openSettings;
    @NonNull
    public final CustomRegularTextView successfullyDisabledOptimization;
    @NonNull
    public final Toolbar toolbar;
    @NonNull
    public final CustomRegularTextView unsuccessfulDisabledOptimization;
    @NonNull
    public final CustomMediumButton video;

    /**
     * Assigns each view as given, with no null check. The parameters follow the fields'
     * alphabetical order, not layout order, so callers must pass them in exactly this sequence.
     */
    protected XSBinding(Object obj, View view, int i, CustomRegularTextView alternateScreen, ImageView back, CustomMediumButton contactSupport, CustomMediumButton dontAskAgain, ImageView imageI, ImageView imageIi, View line, CustomMediumButton moreHelp, CustomMediumButton nextScreen, CustomMediumButton openSettings, CustomRegularTextView successfullyDisabledOptimization, Toolbar toolbar, CustomRegularTextView unsuccessfulDisabledOptimization, CustomMediumButton video) {
        super(obj, view, i);
        this.alternateScreen = alternateScreen;
        this.back = back;
        this.contactSupport = contactSupport;
        this.dontAskAgain = dontAskAgain;
        this.imageI = imageI;
        this.imageIi = imageIi;
        this.line = line;
        this.moreHelp = moreHelp;
        this.nextScreen = nextScreen;
        this.openSettings = openSettings;
        this.successfullyDisabledOptimization = successfullyDisabledOptimization;
        this.toolbar = toolbar;
        this.unsuccessfulDisabledOptimization = unsuccessfulDisabledOptimization;
        this.video = video;
    }

    @NonNull
    public static XSBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, boolean attachToParent) {
        return inflate(inflater, container, attachToParent, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static XSBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, boolean attachToParent, @Nullable Object component) {
        // container may be null. If attachToParent is true, the inflated root is added to
        // container.
        return (XSBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_xiaomi_support, container, attachToParent, component);
    }

    public static XSBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static XSBinding bind(@NonNull View view, @Nullable Object component) {
        // view must be the root of this layout. ViewDataBinding.bind selects the binding by the
        // layout id passed here.
        return (XSBinding) ViewDataBinding.bind(component, view, R.layout.activity_xiaomi_support);
    }

    @NonNull
    public static XSBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static XSBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Inflates without a parent, so the caller must attach the root itself, for example with
        // setContentView(getRoot()).
        return (XSBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_xiaomi_support, null, false, component);
    }
}
