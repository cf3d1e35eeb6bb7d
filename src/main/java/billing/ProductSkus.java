/*
 * Central store of the product SKU names and the in-app type string, plus one mutable redeem code,
 * exposed both as static getters and through the accessor singleton. Only the redeem code has a
 * setter; the other private fields keep their initial values because nothing here assigns them
 * again.
 */
package billing;

import kotlin.Metadata;
import kotlin.jvm.internal.DefaultConstructorMarker;

@Metadata
public final class ProductSkus {
   /**
    * Contains premium_single, so PremiumBillingManager's substring check counts it as the single
    * purchase.
    */
   private static final String SINGLE_DISCOUNT_SKU = "premium_single_discount";
   /**
    * Ends in "sub", so BillingManager.startPurchase buys it as a subscription; the monthly SKU
    * below does too.
    */
   private static final String YEARLY_SUB_SKU = "premium_yearly_sub";
   private static final String MONTHLY_SUB_SKU = "premium_monthly_sub";
   private static final String SUBS_TYPE = "subs";
   private static String inAppType = "inapp";
   private static String singleSku = "premium_single";
   private static String vipSku = "premium_vip";
   /**
    * Both this and the discount SKU contain premium_vip, so processPurchaseHistory counts either
    * as VIP.
    */
   private static String vipOriginalSku = "premium_vip_original";
   private static String vipDiscountSku = "premium_vip_discount";
   /**
    * Changed only by setRedeemCode and shared across the process; nothing here writes it to the
    * redeemCode preference that isPremium checks.
    */
   private static String redeemCode = "";
   /**
    * Instance form of the static API; every method forwards to the matching static one.
    */
   public static final ProductSkus.Accessor accessor = new ProductSkus.Accessor(null);

   public static final String getInAppType() {
      return inAppType;
   }

   public static final void setRedeemCode(String code) {
      redeemCode = code;
   }

   public static final String getSingleSku() {
      return singleSku;
   }

   public static final String getVipSku() {
      return vipSku;
   }

   public static final String getVipOriginalSku() {
      return vipOriginalSku;
   }

   public static final String getVipDiscountSku() {
      return vipDiscountSku;
   }

   public static final String getRedeemCode() {
      return redeemCode;
   }

   @Metadata
   public static final class Accessor {
      private Accessor() {
      }

      /**
       * The marker argument is ignored; this public constructor lets accessor be built and just
       * calls the private one.
       */
      public Accessor(DefaultConstructorMarker marker) {
         this();
      }

      public final String getInAppType() {
         return ProductSkus.getInAppType();
      }

      public final void setRedeemCode(String code) {
         ProductSkus.setRedeemCode(code);
      }

      public final String getSingleSku() {
         return ProductSkus.getSingleSku();
      }

      public final String getVipSku() {
         return ProductSkus.getVipSku();
      }

      public final String getVipOriginalSku() {
         return ProductSkus.getVipOriginalSku();
      }

      public final String getVipDiscountSku() {
         return ProductSkus.getVipDiscountSku();
      }

      public final String getRedeemCode() {
         return ProductSkus.getRedeemCode();
      }
   }
}
