/*
 * Declares typed view references for the user info layout, plus static entry points that inflate
 * or bind that layout through ViewDataBinding. The overloads without a component pass
 * DataBindingUtil's default component to their deprecated counterparts. Those name the layout
 * resource and cast the binding they get back to this class.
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
import com.norvano.family360.customfonts.CustomBoldTextView;
import com.norvano.family360.customfonts.CustomRegularTextView;
import com.norvano.family360.customfonts.RobotoRegularEditText;

/**
 * Abstract; a subclass finds the views and passes them to the constructor.
 */
public abstract class UserInfoBinding extends ViewDataBinding {
    @NonNull
    public final ImageView back;
    @NonNull
    public final RobotoRegularEditText circleId;
    @NonNull
    public final RobotoRegularEditText enterUID;
    @NonNull
    public final CustomRegularTextView groupsOwnedJSON;
    @NonNull
    public final CustomRegularTextView populateMemberListJSON;
    @NonNull
    public final CustomRegularTextView time;
    @NonNull
    public final RobotoRegularEditText timeStamp;
    @NonNull
    public final Toolbar toolbar;
    @NonNull
    public final CustomBoldTextView toolbarTitle;
    @NonNull
    public final CustomRegularTextView userInfoJSON;
    @NonNull
    public final CustomRegularTextView userLocationJSON;

    /**
     * Only stores the views it is given. The int goes to ViewDataBinding as the observed-field
     * count, which the subclass passes as 0.
     */
    protected UserInfoBinding(Object obj, View view, int i, ImageView back, RobotoRegularEditText circleId, RobotoRegularEditText enterUID, CustomRegularTextView groupsOwnedJSON, CustomRegularTextView populateMemberListJSON, CustomRegularTextView time, RobotoRegularEditText timeStamp, Toolbar toolbar, CustomBoldTextView toolbarTitle, CustomRegularTextView userInfoJSON, CustomRegularTextView userLocationJSON) {
        super(obj, view, i);
        this.back = back;
        this.circleId = circleId;
        this.enterUID = enterUID;
        this.groupsOwnedJSON = groupsOwnedJSON;
        this.populateMemberListJSON = populateMemberListJSON;
        this.time = time;
        this.timeStamp = timeStamp;
        this.toolbar = toolbar;
        this.toolbarTitle = toolbarTitle;
        this.userInfoJSON = userInfoJSON;
        this.userLocationJSON = userLocationJSON;
    }

    @NonNull
    public static UserInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, boolean attachToParent) {
        // attachToParent follows LayoutInflater. If true, the root is added to container; if
        // false, container only supplies layout parameters.
        return inflate(inflater, container, attachToParent, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static UserInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, boolean attachToParent, @Nullable Object component) {
        // Both inflate paths end here. The cast holds because the binding built for this layout
        // resource extends this class.
        return (UserInfoBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_user_info_for_admin, container, attachToParent, component);
    }

    /**
     * view must be the root of an inflated activity_user_info_for_admin layout.
     * ViewDataBinding.bind picks the binding by that layout id.
     */
    public static UserInfoBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static UserInfoBinding bind(@NonNull View view, @Nullable Object component) {
        return (UserInfoBinding) ViewDataBinding.bind(component, view, R.layout.activity_user_info_for_admin);
    }

    @NonNull
    public static UserInfoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static UserInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // The root is inflated with no container and is not attached. Its layout_ attributes take
        // effect only once the caller adds it to a parent.
        return (UserInfoBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_user_info_for_admin, null, false, component);
    }
}
