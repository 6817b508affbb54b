/*
 * Singleton states for the coupons screen, including validation results. The class is open rather
 * than sealed, so more subclasses may exist and a when over it needs an else branch.
 */
package jallevel.android.premiersoft.net.jallevel.view.states

open class CouponsState {
    object Init : CouponsState()
    object Load :CouponsState()
    object Error :CouponsState()
    object WithResult: CouponsState()
    object WithResultCusines: CouponsState()
    object ResultEmpty: CouponsState()
    object Reload : CouponsState()
    object ValidatedCoupon : CouponsState()
    object InvalidatedCouponMinValue : CouponsState()
}
