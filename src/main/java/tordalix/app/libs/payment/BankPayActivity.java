/*
 * Base activity for a bank-transfer payment request. onCreate reads the member and item numbers
 * from the launching intent's extras, and finishes at once if either is missing or empty. It also
 * keeps the optional item code and source method extras. A subclass later calls requestBankPay
 * with a bank name and three mobile-number parts. Those are put on an HttpProtocol for
 * "pay.bank.post" together with the saved values, with BankResultHandler as the success handler;
 * the activity sets no layout of its own.
 */
package tordalix.app.libs.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import tordalix.app.libs.http.HttpProtocol;

public abstract class BankPayActivity extends Activity
{
	private String 				memNo		= null;
	
	private String 				fromMethod	= null;
	
	private String 				itemCodeOpt	= null;
	
	private Handler 			resultHandler	= new BankResultHandler(this);
	
	/**
	 * Relies on onCreate having finished normally, since memNo and itemNo are set only there; the
	 * two optional keys are sent only when their extras were present.
	 */
	protected void requestBankPay( String bankName, String bankMobileNo1, String bankMobileNo2, String bankMobileNo3 )
	{
		HttpProtocol						protocol;
		
		protocol	= new HttpProtocol(this);
		protocol.addParam("mem_no",				this.memNo);
		protocol.addParam("item_no",			this.itemNo);
		if( this.itemCodeOpt != null )
		{
			protocol.addParam("item_code_opt",		this.itemCodeOpt);
		}
		protocol.addParam("bank_name",			bankName);
		protocol.addParam("bank_mobile1",		bankMobileNo1);
		protocol.addParam("bank_mobile2",		bankMobileNo2);
		protocol.addParam("bank_mobile3",		bankMobileNo3);
		if( this.fromMethod != null )
		{
			protocol.addParam("from_method",	this.fromMethod);
		}
		protocol.setSuccessHandler( this.resultHandler );
		protocol.setMethod("pay.bank.post");
	}
	
	String 				itemNo		= null;
	 
	public abstract void startPayment();
	public abstract void onPaymentDone();
	 
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    
	    Intent				intent;
	    
	    intent				= getIntent();
	    this.memNo	= intent.getExtras().getString("mem_no");
	    if( ( this.memNo == null ) ||
	    	( this.memNo.length() == 0 ))
	    {
	    	finish();
	    	// finish() does not end onCreate, so the return is needed to stop the remaining extras
	    	// from being read.
	    	return;
	    }
	    
	    this.itemNo	= intent.getExtras().getString("item_no");
	    if( ( this.itemNo == null ) ||
	    	(( this.itemNo != null ) &&
	    		( this.itemNo.toString().length() == 0 )))
	    {
	    	finish();
	    	return;
	    }
	    
	    if( intent.hasExtra("item_code_opt") == true )
	    {
	    	this.itemCodeOpt	= intent.getExtras().getString("item_code_opt");
	    }
	    if( intent.hasExtra("from_method") == true )
	    {
	    	this.fromMethod		= intent.getExtras().getString("from_method");
	    }
	}
}
