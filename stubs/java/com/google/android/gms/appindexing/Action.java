// Stand-in for Google App Indexing (a Google service that can't run here): an action that is reported nowhere.
package com.google.android.gms.appindexing;

import android.net.Uri;

public class Action {

    public static Action newAction(String type, String name, Uri webUrl, Uri appUri) {
        // Every argument is ignored, while the real action keeps them.
        return new Action();
    }
}
