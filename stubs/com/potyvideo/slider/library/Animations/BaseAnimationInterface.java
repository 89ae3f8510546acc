// Stand-in for the potyvideo slider's slide animation interface: the served daimajia one.
package com.potyvideo.slider.library.Animations;

public interface BaseAnimationInterface extends com.daimajia.slider.library.Animations.BaseAnimationInterface {
}
