/*
 * Reacts to one custom broadcast action by opening the picture-in-picture camera screen and
 * passing it the broadcast's name extra unchanged.
 */
package com.solrilix.brown.pipcamera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class StoreBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        final String action = intent.getAction();

        final Integer listPosition = -1;

        // Only this exact action string starts anything; every other action is ignored.
        if (action.equals("com.example.dev.pipcamera.store.pipaction")) {

            Intent gotoEffectIntent = new Intent(context, PIPCameraActivity.class);
            gotoEffectIntent.putExtra("name", intent.getStringExtra("name"));
            // REORDER_TO_FRONT brings an existing camera activity forward instead of creating a
            // new one.
            gotoEffectIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            // NEW_TASK is added to REORDER_TO_FRONT; it is required to start an activity from a
            // receiver context.
            gotoEffectIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(gotoEffectIntent);
        }

    }
}
