/*
 * Holds a points amount together with the kind of reward it belongs to: contribution, collection
 * or mission.
 */
package com.ss.berris.profile.rewards;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class PointsReward {
    private final int amount;

    public final int getAmount() {
        return this.amount;
    }

    private final RewardType type;

    public static enum RewardType {
        CONTRIBUTION,
        COLLECTION,
        MISSION;

        private RewardType() {

        }
    }

    public PointsReward(int amount,RewardType type) {
        this.amount = amount;
        this.type = type;
    }

    // Defaults the type to MISSION when bit 2 of the mask is set
    public PointsReward(int amount, RewardType type, int mask, DefaultConstructorMarker marker) {
        // For example, mask 2 or 3 gives MISSION whatever type was passed, while mask 0 or 1 keeps
        // the given type.
        this(amount, (mask & 2) != 0 ? RewardType.MISSION : type);
    }
}
