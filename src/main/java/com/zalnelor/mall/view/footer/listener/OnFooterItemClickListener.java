package com.zalnelor.mall.view.footer.listener;

public interface OnFooterItemClickListener {

	/**
	 * Footer 버튼 클릭
	 * 
	 * @param footerId 클릭된 footer ID
	 * @param param 추가 파라미터
	 */
	public void onClick(int footerId, String param);
}
