package lte.trunk.ecomm.frmlib.commandinterface.container.btrunc.base;

/**
 * special Container child class for a String field
 */
public class BaseStringField extends BaseContainerField {
	/**
	 * field value
	 */
	public String value = "";

	public BaseStringField(int fieldId) {
		super(fieldId);
	}

	@Override
	public boolean hasValue() {
		// A null or empty string means no value, so the container leaves the field out.
		return (value != null && value.length() > 0);
	}

	@Override
	protected byte[] getFieldValue() {
		// Encodes with the platform default charset; setFieldValue decodes the same way.
		return value.getBytes();
	}

	@Override
	protected void setFieldValue(byte[] rawValue) {
		value = new String(rawValue);
	}

	/**
	 * debug print of the string value
	 */
	@Override
	public String getExtraPrintString() {
		return getClass().getSimpleName() + "---->value=" + value;
	}
}
