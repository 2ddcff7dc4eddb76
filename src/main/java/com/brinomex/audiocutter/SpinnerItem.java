/*
 * Holds one name string that can be read and replaced.
 */
package com.brinomex.audiocutter;

public class SpinnerItem {
    private String Name;
    public SpinnerItem(String Name){
        this.Name = Name;
    }
    public String getName(){
        return Name;
    }
    public void setName(String Name){
        this.Name = Name;
    }
}
