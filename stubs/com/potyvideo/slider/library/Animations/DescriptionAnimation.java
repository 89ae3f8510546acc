// Stand-in for the potyvideo slider's description animation: the served daimajia one.
package com.potyvideo.slider.library.Animations;

public class DescriptionAnimation extends com.daimajia.slider.library.Animations.DescriptionAnimation {
}
