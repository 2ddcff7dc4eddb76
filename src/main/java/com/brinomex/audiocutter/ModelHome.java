package com.brinomex.audiocutter;

/**
 * One tile of the home grid: only its title. MainActivity picks colour and action by position.
 */
public class ModelHome {

    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
