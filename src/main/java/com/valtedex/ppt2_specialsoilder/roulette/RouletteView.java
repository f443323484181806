/*
 * Shows a roulette wheel inflated from R.layout.roulette_view and spins it toward a chosen slot.
 * spin starts a thread running the shared SpinRunnable, which advances rotation and posts message
 * 0 to SpinHandler, which applies it to circleImage. The spinning flag, set here and cleared by
 * the runnable, makes spin calls during a spin do nothing.
 */
package com.valtedex.ppt2_specialsoilder.roulette;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valtedex.ppt2_specialsoilder.R;

public class RouletteView extends RelativeLayout {

    /**
     * Package-visible so SpinHandler and SpinRunnable can read and write these fields directly.
     */
    ImageView circleImage;
    private ImageView startButton;
    private Thread spinThread;
    RouletteListener rouletteListener;
    float rotation = 0f;
    /**
     * Full turns before landing; 15 gives 5400 degrees plus the slot offset.
     */
    float turns = 15f;
    int targetIdx;

    boolean spinning = false;
    //소스에도 위 변수를 조작함





    Handler handler = new SpinHandler(this);
    private Runnable spinner = new SpinRunnable(this);

    public RouletteView(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);
        initViews();

    }

    public RouletteView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);

        initViews();

    }

    public RouletteView(Context ctx) {
        super(ctx);

        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.roulette_view, this, false);
        addView(view);
        circleImage = (ImageView) view.findViewById(R.id.r_circle);
        startButton = (ImageView) view.findViewById(R.id.r_start);
    }

    /**
     * targetIdx selects a 45-degree slot; setRouletteListener must be called first, because the
     * runnable calls the listener without a null check.
     */
    public void spin(int targetIdx) {

        if (!spinning) {
            if (spinThread != null) {
                spinThread = null;
            }
            this.targetIdx = targetIdx;
            spinning = true;
            spinThread = new Thread(spinner);
            spinThread.start();

        }
    }

    public void setStartClickListener(OnClickListener listener) {
        startButton.setOnClickListener(listener);
    }


    public boolean isSpinning() {
        return spinning;
    }

    public void setRouletteListener(RouletteListener mRouletteListener) {
        this.rouletteListener = mRouletteListener;
    }

}
