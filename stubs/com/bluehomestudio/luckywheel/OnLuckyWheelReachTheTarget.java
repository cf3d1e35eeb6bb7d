/* Stand-in for LuckyWheel's OnLuckyWheelReachTheTarget: called when a spin stops on its target sector. */
package com.bluehomestudio.luckywheel;

public interface OnLuckyWheelReachTheTarget {
    void onReachTarget();
}
