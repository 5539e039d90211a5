/*
 * Pairs a result code with a key request message string.
 */
package lte.trunk.tapp.sdk.encrypt.pub;

public class KeyReqInfo
{
	public int result;
	public String keyReqMsg;
	
	public KeyReqInfo(int result,String keyReqMsg)
	{
		this.result = result;
		this.keyReqMsg = keyReqMsg;
	}
}
