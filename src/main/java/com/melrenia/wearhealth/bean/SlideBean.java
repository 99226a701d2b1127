/*
 * Base for the sport and measure records, holding the SlideView attached to each; it stays null
 * until set.
 */
package com.melrenia.wearhealth.bean;

import com.melrenia.wearhealth.view.SlideView;

/**
 * 本地运动和连网运动的父类
 */
public class SlideBean {
    private SlideView slideView;

    public SlideView getSlideView() {
        return slideView;
    }


    public void setSlideView(SlideView slideView) {
        this.slideView = slideView;
    }
}
