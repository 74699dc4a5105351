/*
 * Builds the map marker icons as BitmapDescriptors. Circles and crosses are drawn onto 50 by 50
 * pixel canvases, and any Drawable can also be turned into a bitmap. The four named getters pick
 * the icon for each kind of point, one style for the last point and another for earlier points.
 * Colours come from app resources read through App.getAppContext(), except the blue circle, which
 * uses a fixed translucent colour.
 */
package app.devicemap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import net.zalrilix.btstracker.R;
import net.zalrilix.btstracker.bts_services.App;

public class MarkerIconFactory{

    public MarkerIconFactory(){}

    // Device scan points are circles, phone points crosses; the last of each stands out in colour.
    public BitmapDescriptor scanPointIcon() {
        return createBlueCircleIcon();
    }

    public BitmapDescriptor lastScanPointIcon() {
        return createRedCircleIcon();
    }

    public BitmapDescriptor phonePointIcon() {
        return createBlueCrossIcon();
    }

    public BitmapDescriptor lastPhonePointIcon() {
        return createGreenCrossIcon();
    }

    public BitmapDescriptor createBlueCircleIcon() {
        // The drawing is done on a mutable copy of the blank bitmap.
        Bitmap bitmap = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);

        Bitmap mutableBitmap = bitmap.copy(bitmap.getConfig(), true);
        Canvas canvas = new Canvas(mutableBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // An alpha of 153 out of 255 gives this blue 60 percent opacity.
        paint.setColor(Color.argb(153, 0, 0, 255));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8.5f);
        // The circle is centred at (25,25) with radius 15, and the 8.5 pixel stroke spreads 4.25
        // pixels either side. The ring therefore covers radius 10.75 to 19.25 and fits within the
        // 25 pixel half-width.
        canvas.drawCircle(25,25,15,paint);

        return BitmapDescriptorFactory.fromBitmap(mutableBitmap);
    }

    public BitmapDescriptor createGreenCrossIcon() {
        Bitmap bitmap = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);

        Bitmap mutableBitmap = bitmap.copy(bitmap.getConfig(), true);
        Canvas canvas = new Canvas(mutableBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(ContextCompat.getColor(App.getAppContext(), R.color.activeGreen) );
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(10f);
        // Two diagonals from corner to corner form the cross. The 10 pixel stroke is cut off at
        // the bitmap edges, so the line ends look squared at the corners.
        canvas.drawLine(0,0,50,50,paint);
        canvas.drawLine(50,0,0,50,paint);

        return BitmapDescriptorFactory.fromBitmap(mutableBitmap);
    }

    public BitmapDescriptor createBlueCrossIcon() {
        Bitmap bitmap = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);

        Bitmap mutableBitmap = bitmap.copy(bitmap.getConfig(), true);
        Canvas canvas = new Canvas(mutableBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(ContextCompat.getColor(App.getAppContext(), R.color.initBlue) );
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(10f);
        canvas.drawLine(0,0,50,50,paint);
        canvas.drawLine(50,0,0,50,paint);

        return BitmapDescriptorFactory.fromBitmap(mutableBitmap);
    }

    public BitmapDescriptor createDrawableIcon(Drawable drawable){
        Canvas canvas = new Canvas();
        // The bitmap takes the drawable's intrinsic size, so the drawable needs a positive
        // intrinsic width and height: createBitmap rejects sizes of zero or less.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        // The bounds must match the bitmap, or the drawable would draw at whatever bounds it
        // already had.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    public BitmapDescriptor createRedCircleIcon() {
        Bitmap bitmap = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);

        Bitmap mutableBitmap = bitmap.copy(bitmap.getConfig(), true);
        Canvas canvas = new Canvas(mutableBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // Same ring geometry as the blue circle, but in the opaque error colour from resources, so
        // the last scan point stands out.
        paint.setColor(ContextCompat.getColor(App.getAppContext(), R.color.red_error));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8.5f);
        canvas.drawCircle(25,25,15,paint);

        return BitmapDescriptorFactory.fromBitmap(mutableBitmap);
    }
}
