package lte.trunk.ecomm.common.video;

/**
 * An object that prints only its fields that hold a value.
 */
public interface Verifiable
{
    String validFieldsToString();
}
