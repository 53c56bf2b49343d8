package unnamed

import java.math.BigDecimal

class DiscountViewModel constructor(private val driverGuid: String) : DisposableController() {

    private val discountsRepo = ServiceRegistry.instance.getDiscountsStore()

    val discountsData: to1<RoundDiscountUiModel> by lazy { DiscountDataLoader().load() }

    data class RoundDiscountUiModel(
        val isEmpty: Boolean,
        val popupExplainerText: String,
        val explanationText: String,
        val driverDiscount: BigDecimal
    )

    private fun toDiscountUiModel(discountData: DiscountItem) =
        RoundDiscountUiModel(
            isEmpty = false,
            popupExplainerText = discountData.discountPopUpExplainerText,
            explanationText = discountData.description,
            driverDiscount = discountData.getDiscountByGUID(driverGuid)
        )

    private inner class DiscountDataLoader() {
        fun load(): to1<RoundDiscountUiModel> {
            val data = to1<RoundDiscountUiModel>()
            // Seed an empty placeholder (isEmpty = true, zero discount) so observers get a value
            // before the repository emits.
            data.o(RoundDiscountUiModel(true, "", "", BigDecimal.ZERO))
            // Registered with addDisposable so the subscription ends when this controller is
            // disposed.
            addDisposable(
                discountsRepo.getDiscounts().i(w6.a())
                    .l { r -> emitDiscount(data, this@DiscountViewModel, r) }
            )
            return data
        }

        private fun emitDiscount(data: to1<RoundDiscountUiModel>, viewModel: DiscountViewModel, r: DiscountItem?) {
            // Null results are dropped, so the last emitted model stays visible.
            r?.let { data.o(viewModel.toDiscountUiModel(it)) }
        }
    }

    class RoundDiscountViewModelFactory(private val driverGuid: String) : ge3.b {
        override fun <T : de3?> a(modelClass: Class<T>): T {
            /**
             * Suppress unchecked cast of {@param DiscountViewModel} to {@param T}
             */
            @Suppress("UNCHECKED_CAST")
            return DiscountViewModel(driverGuid) as T
        }
    }
}
