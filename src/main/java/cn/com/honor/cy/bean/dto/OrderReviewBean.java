/*
 * Pairs one BusinessReviewBean with a list of CommentGoods. Both are exposed through getters only,
 * and each getter returns the stored reference itself, so changes made through it affect this
 * bean.
 */
package cn.com.honor.cy.bean.dto;

import java.io.Serializable;
import java.util.List;

public class OrderReviewBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private BusinessReviewBean businessReview;
	private List<CommentGoods> productReviews;
	
	public OrderReviewBean() {
	}
	public BusinessReviewBean getBusinessReview() {
		return businessReview;
	}
	public List<CommentGoods> getProductReviews() {
		return productReviews;
	}

}
