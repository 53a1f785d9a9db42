// Stand-in for Weather (com.github.matteobattilana.weather.WeatherView): the app calls no member of it, so it is an
// empty view (no rain or snow particles are drawn).
package com.github.matteobattilana.weather;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class WeatherView extends View {
    public WeatherView(Context context, AttributeSet attrs) { super(context, attrs); }
}
