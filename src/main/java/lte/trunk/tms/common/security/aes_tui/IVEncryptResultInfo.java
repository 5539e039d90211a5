package lte.trunk.tms.common.security.aes_tui;

/**
 * Result for encryption bytes.
 */
public class IVEncryptResultInfo
{
	/**
	 * ivKey
	 */
	public String ivKey;
	/**
	 * result
	 */
	public byte[] result;

	public IVEncryptResultInfo(String ivKey, byte[] result)
	{
		this.ivKey = ivKey;
		this.result = result;
	}
	
	
}
