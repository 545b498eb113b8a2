/*
 * Asks for a product's detail under the ExchangeOpenDetail code. The only body element is
 * product_id, which is empty when setProductId was never called.
 */
package com.norbemex.wisdom.study.message.request;

import android.content.Context;

import com.norbemex.wisdom.study.util.NorbemexEnumUtil;

public class ProductExchangeGetRequest extends BaseRequest {
	
	private String productId = "";
	
	public ProductExchangeGetRequest()
	{
		this.setTransCode(NorbemexEnumUtil.TransCode.ExchangeOpenDetail.toString());
	}
	
	public String getProductId()
	{
		return productId;
	}
	
	public void setProductId(String productId)
	{
		this.productId = productId;
	}
	
	@Override
	public String getExtraXMLString(Context context) {
		
		String sXML = "";
		
		sXML += "    <product_id>"+productId+"</product_id>\n";
		
		return sXML;
		
	}

}
