/*
 * Starts ExclusiveAgent.init with the key "demo-activation-off" in onCreate. It records both
 * listener callbacks in public fields, which ExampleGame polls while it idles the main looper.
 */
package example;

import android.app.Activity;
import android.os.Bundle;

import cn.m4399.ea.api.ExclusiveAgent;
import cn.m4399.ea.spi.OnInitGlobalListener;

/** A game's main screen: it sets the SDK up in onCreate, as a game does. */
public class GameActivity extends Activity {
    /**
     * Both fields are written only from the listener, so they stay false and null until the SDK
     * reports back.
     */
    public boolean initComplete;
    public String activation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExclusiveAgent.init(this, "demo-activation-off", true, new OnInitGlobalListener() {
            @Override
            public void onInitComplete() {
                initComplete = true;
                System.out.println("init complete");
            }

            @Override
            public void onActivationState(int state, String reason) {
                activation = "state " + state + ", reason " + reason;
                System.out.println("activation: " + activation);
            }
        });
    }
}
