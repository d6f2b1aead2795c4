/*
 * Pairs an APIMeta value with a list of APIChild records; both are stored and returned exactly as
 * given, with no copying or null checks.
 */
package com.brilarel.android.classes;

import java.util.ArrayList;

public class APIChildren {

    private APIMeta meta;
    private ArrayList<APIChild> objects;

    public APIChildren(APIMeta meta, ArrayList<APIChild> objects) {
        this.meta = meta;
        this.objects = objects;
    }

    public APIMeta getMeta() {
        return meta;
    }

    public void setMeta(APIMeta meta) {
        this.meta = meta;
    }

    public ArrayList<APIChild> getObjects() {
        return objects;
    }

    public void setObjects(ArrayList<APIChild> objects) {
        this.objects = objects;
    }

}
