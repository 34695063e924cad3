/*
 * Vehicle with only a plate, which becomes the play view's title.
 */
package com.galravio.bysk.bean;

public class Vehicle {
    private String plate;//车牌号

    public String getPlate() {
        return plate;
    }
}
