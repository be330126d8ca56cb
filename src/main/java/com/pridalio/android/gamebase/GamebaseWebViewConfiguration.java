package com.pridalio.android.gamebase;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.Utility;

/**
 * Read-only settings for GamebaseWebView. Instances come only from Builder.build() and never
 * change afterwards.
 */
public class GamebaseWebViewConfiguration {

    private final int mStyle;
    private final int mScreenOrientation;
    private final int mBackgroundColor;
    private final int mNavigationBarColor;
    private final boolean mBackButtonVisible;
    private final int mNavigationBarHeight;
    private final String mTitleText;
    @DrawableRes
    private final int mBackButtonImageResource;
    @DrawableRes
    private final int mCloseButtonImageResource;

    /**
     * Copies every Builder value into final fields, so a Builder changed after build() does not
     * affect instances already built.
     */
    private GamebaseWebViewConfiguration(Builder builder) {
        this.mStyle = builder.mStyle;
        this.mScreenOrientation = builder.mScreenOrientation;
        this.mBackgroundColor = builder.mBackgroundColor;
        this.mNavigationBarColor = builder.mNavigationBarColor;
        this.mBackButtonVisible = builder.mBackButtonVisible;
        this.mNavigationBarHeight = builder.mNavigationBarHeight;
        this.mTitleText = builder.mTitleText;
        this.mBackButtonImageResource = builder.mBackButtonImageResource;
        this.mCloseButtonImageResource = builder.mCloseButtonImageResource;
    }

    public int getStyle() {
        return mStyle;
    }

    public int getScreenOrientation() {
        return mScreenOrientation;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public int getNavigationBarColor() {
        return mNavigationBarColor;
    }

    public boolean isBackButtonVisible() {
        return mBackButtonVisible;
    }

    public int getNavigationBarHeight() {
        return mNavigationBarHeight;
    }

    public String getTitleText() {
        return mTitleText;
    }

    @DrawableRes
    public int getBackButtonImageResource() {
        return mBackButtonImageResource;
    }

    @DrawableRes
    public int getCloseButtonImageResource() {
        return mCloseButtonImageResource;
    }

    /**
     * Setters return this same Builder for chaining. build() may be called more than once, and
     * each call takes a separate snapshot of the current values.
     */
    public static class Builder {
        private int mStyle = 0;
        private int mScreenOrientation = 0;
        /**
         * -1 is also the ARGB int 0xFFFFFFFF (opaque white), so an explicit white passed to
         * setBackgroundColor or setNavigationBarColor reads back the same as this default.
         */
        private int mBackgroundColor = -1;
        private int mNavigationBarColor = -1;
        private boolean mBackButtonVisible = true;
        /**
         * No setter checks ranges, so any int, including 0 or a negative number, is stored as
         * given.
         */
        private int mNavigationBarHeight = -1;
        /**
         * The title stays null unless set, and setTitleText also accepts null.
         */
        private String mTitleText = null;
        @DrawableRes
        private int mBackButtonImageResource = 0;
        @DrawableRes
        private int mCloseButtonImageResource = 0;

        public GamebaseWebViewConfiguration build() {
            return new GamebaseWebViewConfiguration(this);
        }

        /**
         * Set style for GamebaseWebView.
         *
         * @param style style
         * @return Builder
         */
        public Builder setStyle(int style) {
            this.mStyle = style;
            return this;
        }

        /**
         * Set screen orientation for GamebaseWebView.
         *
         * @param screenOrientation screen orientation
         * @return Builder
         */
        public Builder setScreenOrientation(int screenOrientation) {
            this.mScreenOrientation = screenOrientation;
            return this;
        }

        /**
         * Set background color for GamebaseWebView.
         *
         * @param backgroundColor background color
         * @return Builder
         */
        public Builder setBackgroundColor(int backgroundColor) {
            this.mBackgroundColor = backgroundColor;
            return this;
        }

        /**
         * Set navigation bar color for GamebaseWebView.
         *
         * @param navigationBarColor navigation bar color
         * @return Builder
         */
        public Builder setNavigationBarColor(int navigationBarColor) {
            this.mNavigationBarColor = navigationBarColor;
            return this;
        }

        /**
         * Set visibility of back button for GamebaseWebView.
         *
         * @param backButtonVisible {@code true} if back button is visible
         * @return Builder
         */
        public Builder setBackButtonVisible(boolean backButtonVisible) {
            this.mBackButtonVisible = backButtonVisible;
            return this;
        }

        /**
         * Set navigation bar height for GamebaseWebView.
         *
         * @param navigationBarHeight navigation bar height
         * @return Builder
         */
        public Builder setNavigationBarHeight(int navigationBarHeight) {
            this.mNavigationBarHeight = navigationBarHeight;
            return this;
        }

        /**
         * Set titleText for GamebaseWebView.
         *
         * @param titleText titleText
         * @return Builder
         */
        public Builder setTitleText(String titleText) {
            this.mTitleText = titleText;
            return this;
        }

        /**
         * Set back button image resource for GamebaseWebView.
         *
         * @param backButtonImageResource back button image resource
         * @return Builder
         */
        public Builder setBackButtonImageResource(@DrawableRes int backButtonImageResource) {
            this.mBackButtonImageResource = backButtonImageResource;
            return this;
        }

        /**
         * Set back button image resource for GamebaseWebView.
         *
         * @param context      context
         * @param resourceName resource name
         * @return Builder
         */
        public Builder setBackButtonImageResource(@NonNull Context context, @NonNull String resourceName) {
            // Resolves a drawable by name through Utility.getResourceId. This shares its field
            // with the int overload, so whichever of the two runs last decides the image.
            this.mBackButtonImageResource = Utility.getResourceId(context, resourceName, "drawable");
            return this;
        }

        /**
         * Set close button image resource for GamebaseWebView.
         *
         * @param closeButtonImageResource close button image resource
         * @return Builder
         */
        public Builder setCloseButtonImageResource(@DrawableRes int closeButtonImageResource) {
            this.mCloseButtonImageResource = closeButtonImageResource;
            return this;
        }

        /**
         * Set close button image resource for GamebaseWebView.
         *
         * @param context      context
         * @param resourceName resource name
         * @return Builder
         */
        public Builder setCloseButtonImageResource(@NonNull Context context, @NonNull String resourceName) {
            // Shares its field with the int overload of setCloseButtonImageResource; the call that
            // runs last decides the image.
            this.mCloseButtonImageResource = Utility.getResourceId(context, resourceName, "drawable");
            return this;
        }
    }
}
