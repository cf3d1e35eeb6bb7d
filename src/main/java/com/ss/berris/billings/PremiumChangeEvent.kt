package com.ss.berris.billings

/**
 * Posted on the EventBus when the user's premium state changes (e.g. a redeemed code or a
 * purchase); isVIP marks the VIP level, which also removes the ads.
 */
class PremiumChangeEvent(val isPremium: Boolean, val isVIP: Boolean = false)
