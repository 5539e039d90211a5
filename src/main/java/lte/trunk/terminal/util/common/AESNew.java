package lte.trunk.terminal.util.common;

/**
 * The terminal's name for the AES helper, lte.trunk.tms.common.security.aes_tui.AESNew.
 */
public class AESNew extends lte.trunk.tms.common.security.aes_tui.AESNew
{
}
