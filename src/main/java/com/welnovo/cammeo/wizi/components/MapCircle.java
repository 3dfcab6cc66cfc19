/*
 * Draws a location marker as map circles on Google Maps or Huawei Map. On Google there is a solid
 * dot plus a translucent halo whose radius follows the location's accuracy. The constructor chosen
 * picks the map type. setLocation, setVisible and remove instead choose by calling
 * GlobalApplicationClass.isHuawei(context) each time. ColorSet supplies the colours and starting
 * radii, and the constructors write the radii they actually use back into it.
 */
package com.welnovo.cammeo.wizi.components;

import android.animation.ValueAnimator;
import android.content.Context;
import android.location.Location;

import androidx.core.content.ContextCompat;

import com.welnovo.cammeo.wizi.GlobalApplicationClass;
import com.welnovo.cammeo.wizi.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.huawei.hms.maps.HuaweiMap;

public class MapCircle
{
    /**
     * Circle radii, in metres as the map circle APIs use them: 5 for the Google dot and 12 for its
     * halo when accuracy is not used.
     */
    private static final int CIRCLE_RADIUS_GOOGLE = 5;
    private static final int CIRCLE_RADIUS_GOOGLE_TRANSPARENT = 12;

    /**
     * Huawei current-location dot is 10; 12 is stored as radiusSignal when accuracy is not used.
     */
    private static final int CIRCLE_RADIUS_HUAWEI = 10;
    private static final int CIRCLE_RADIUS_HUAWEI_TRANSPARENT = 12;

    private final Context context;
    /**
     * Google dot; the halo is circleRadius, and circleHuawei is the Huawei dot.
     */
    private Circle circle; //google
    private Circle circleRadius; //google
    private com.huawei.hms.maps.model.Circle circleHuawei;


    public MapCircle(Context context, GoogleMap mMap, Location location, ColorSet colorSet)
    {
        this.context = context;
        if (mMap != null && circle == null) //dot_location
        {
            // The current location gets the fixed dot size. Otherwise colorSet.radius is kept,
            // which is 20 after pickupLocation(false) or destination(false).
            if(colorSet.currentLocation)
                colorSet.radius = CIRCLE_RADIUS_GOOGLE;

            circle = mMap.addCircle(new CircleOptions()
                    .center(new LatLng(location.getLatitude(), location.getLongitude()))
                    .fillColor(ContextCompat.getColor(context, colorSet.color))
                    .strokeColor(ContextCompat.getColor(context, colorSet.color))
                    .strokeWidth(1)
                    .zIndex(1.0f)
                    .radius(colorSet.radius)
            );
        }
        if (mMap != null && circleRadius == null) // radius
        {
            // use the location accuracy only if it is the current location
            if (location.hasAccuracy() && colorSet.currentLocation)
                colorSet.radiusSignal = location.getAccuracy();
            else
                colorSet.radiusSignal = CIRCLE_RADIUS_GOOGLE_TRANSPARENT;

            circleRadius = mMap.addCircle(new CircleOptions()
                    .center(new LatLng(location.getLatitude(), location.getLongitude()))
                    .fillColor(ContextCompat.getColor(context, colorSet.colorRadius))
                    .strokeColor(ContextCompat.getColor(context, colorSet.colorRadius))
                    .strokeWidth(1)
                    .zIndex(1.0f)
                    .radius(colorSet.radiusSignal)
            );
        }
    }

    /**
     * Draws only the dot; radiusSignal is computed and stored on the ColorSet, but no halo circle
     * is added here.
     */
    public MapCircle(Context context, HuaweiMap mMapHuawei, Location location, ColorSet colorSet)
    {
        this.context = context;
        if (mMapHuawei != null && circle == null) //dot_location
        {
            if(colorSet.currentLocation)
                colorSet.radius = CIRCLE_RADIUS_HUAWEI;

            circleHuawei = mMapHuawei.addCircle(new com.huawei.hms.maps.model.CircleOptions()
                    .center(new com.huawei.hms.maps.model.LatLng(location.getLatitude(), location.getLongitude()))
                    .fillColor(ContextCompat.getColor(context, colorSet.color))
                    .strokeColor(ContextCompat.getColor(context, colorSet.color))
                    .strokeWidth(1)
                    .zIndex(1.0f)
                    .radius(colorSet.radius)
            );
        }

        if (mMapHuawei != null && circleRadius == null) // radius
        {
            // use the location accuracy only if it is the current location
            if (location.hasAccuracy() && colorSet.currentLocation)
                colorSet.radiusSignal = location.getAccuracy();
            else
                colorSet.radiusSignal = CIRCLE_RADIUS_HUAWEI_TRANSPARENT;

        }
    }

    /**
     * Recenters the circles for the current map type; on Google the halo also grows or shrinks
     * toward the new accuracy.
     */
    public void setLocation(Location location)
    {
        if(!GlobalApplicationClass.isHuawei(context))
        {
            //google
            if (circle != null)
                circle.setCenter(new LatLng(location.getLatitude(), location.getLongitude()));

            if (circleRadius != null)
            {
                circleRadius.setCenter(new LatLng(location.getLatitude(), location.getLongitude()));
                if (location.hasAccuracy() && circleRadius.getRadius() != location.getAccuracy())
                {
                    // Animates only when the accuracy changed, for example from 12 to 35, using
                    // the ValueAnimator default duration.
                    ValueAnimator balloonAnimator = ValueAnimator.ofFloat((float) circleRadius.getRadius(), location.getAccuracy());
                    balloonAnimator.addUpdateListener(animation -> {
                        // remove() may have dropped the circle while the animation runs.
                        if (circleRadius != null) circleRadius.setRadius((float) animation.getAnimatedValue());
                    });
                    balloonAnimator.start();
                }
            }
        }
        else
        {
            //huawei
            if(circleHuawei != null)
                circleHuawei.setCenter(new com.huawei.hms.maps.model.LatLng(location.getLatitude(), location.getLongitude()));
        }
    }

    public void setVisible(boolean isVisible)
    {
        if(!GlobalApplicationClass.isHuawei(context))
        {
            //google
            if (circle != null)
                circle.setVisible(isVisible);

            if (circleRadius != null)
                circleRadius.setVisible(isVisible);
        }
        else
        {
            if(circleHuawei != null)
                circleHuawei.setVisible(isVisible);
        }

    }

    /**
     * Removes the circles from the map and nulls the fields, so later setLocation and setVisible
     * calls do nothing.
     */
    public void remove()
    {
        if(!GlobalApplicationClass.isHuawei(context))
        {
            //google
            if (circle != null)
            {
                circle.remove();
                circle = null;
            }

            if (circleRadius != null)
            {
                circleRadius.remove();
                circleRadius = null;
            }
        }
        else
        {
            if(circleHuawei != null)
            {
                circleHuawei.remove();
                circleHuawei = null;
            }
        }

    }

    /**
     * A mutable, chainable holder: colour resource ids, the dot radius, the halo radius, and
     * whether the marker is the device's own location.
     */
    public static class ColorSet
    {
        public int color, colorRadius;
        public float radius, radiusSignal;
        public boolean currentLocation;

        /**
         * When currentLocation is true the radii are left untouched, because the constructors fill
         * them in from fixed values or accuracy.
         */
        public ColorSet pickupLocation(boolean currentLocation)
        {
            this.currentLocation = currentLocation;
            this.color = R.color.map_marker_pickup_color;
            this.colorRadius = R.color.map_marker_pickup_color_transparent;
            if(!this.currentLocation) {
                this.radius = 20;
                this.radiusSignal = 48;
            }

            return this;
        }

        /**
         * Same as pickupLocation but with the destination colours.
         */
        public ColorSet destination(boolean currentLocation)
        {
            this.currentLocation = currentLocation;
            this.color = R.color.map_marker_destination_color;
            this.colorRadius = R.color.map_marker_destination_color_transparent;
            if(!this.currentLocation) {
                this.radius = 20;
                this.radiusSignal = 48;
            }

            return this;
        }
    }
}
