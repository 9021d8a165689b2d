/*
 * Gson model for a JSON object whose "dir" array maps to a list of Directories; dir stays null
 * when absent.
 */
package com.tordetra.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RemoteResource {
    @SerializedName("dir")
    @Expose
    private List<Directories> dir = null;

    public List<Directories> getDir() {
        return dir;
    }

    public void setDir(List<Directories> dir) {
        this.dir = dir;
    }
}
