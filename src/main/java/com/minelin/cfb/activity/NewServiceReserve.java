package com.minelin.cfb.activity;

/**
 * 预定/预约 (book a product or service, flow B). Opened, after a login check, from the "reserve"
 * button of GoodsListActivityNew and NewAboutShopFragment with the Serializable extras
 * "aProductBean" (ProductBean) and "aCompanyBean" (MerchantBean, a CompanyBean). The booking is
 * ServiceReserve's: same screen, same "AddReservationRecord" request and reply.
 */
public class NewServiceReserve extends ServiceReserve {
}
