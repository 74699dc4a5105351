package app.devicemap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import c.b.a.a.g.j.a_2;
import c.b.a.a.g.j.b_2;

import net.zalrilix.btstracker.R;
import net.zalrilix.btstracker.bts_services.App;

public class MarkerIconFactory{

    public MarkerIconFactory(){}

    public a_2 createBlueCircleIcon() {
        Bitmap bitmap = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);

        // All drawing goes to this mutable copy. The first bitmap is not used again.
        Bitmap mutableBitmap = bitmap.copy(bitmap.getConfig(), true);
        Canvas canvas = new Canvas(mutableBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // Alpha 153 of 255 is about 60% opaque blue.
        paint.setColor(Color.argb(153, 0, 0, 255));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8.5f);
        // A radius of 15 with an 8.5 stroke paints from radius 10.75 to 19.25, so the ring stays
        // inside the 50x50 bitmap.
        canvas.drawCircle(25,25,15,paint);

        return b_2.a(mutableBitmap);
    }

    public a_2 createGreenCrossIcon() {
        Bitmap bitmap = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);

        Bitmap mutableBitmap = bitmap.copy(bitmap.getConfig(), true);
        Canvas canvas = new Canvas(mutableBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(b.h.e.a_2.b(App.getAppContext(), R.color.activeGreen) );
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(10f);
        // Two corner-to-corner diagonals form an X. With width 10, the stroke ends are clipped at
        // the bitmap edges.
        canvas.drawLine(0,0,50,50,paint);
        canvas.drawLine(50,0,0,50,paint);

        return b_2.a(mutableBitmap);
    }

    public a_2 createBlueCrossIcon() {
        Bitmap bitmap = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);

        Bitmap mutableBitmap = bitmap.copy(bitmap.getConfig(), true);
        Canvas canvas = new Canvas(mutableBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(b.h.e.a_2.b(App.getAppContext(), R.color.initBlue) );
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(10f);
        canvas.drawLine(0,0,50,50,paint);
        canvas.drawLine(50,0,0,50,paint);

        return b_2.a(mutableBitmap);
    }

    public a_2 createDrawableIcon(Drawable drawable){
        Canvas canvas = new Canvas();
        // The bitmap takes the drawable's intrinsic size. A drawable without one reports -1, and
        // createBitmap throws for sizes of zero or less.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return b_2.a(bitmap);
    }

    public a_2 createRedCircleIcon() {
        Bitmap bitmap = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);

        Bitmap mutableBitmap = bitmap.copy(bitmap.getConfig(), true);
        Canvas canvas = new Canvas(mutableBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(b.h.e.a_2.b(App.getAppContext(), R.color.red_error));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8.5f);
        canvas.drawCircle(25,25,15,paint);

        return b_2.a(mutableBitmap);
    }
}
