package lte.trunk.terminal.util.common;

/**
 * The terminal's name for the AES helper, lte.trunk.tms.common.security.aes_tui.AES.
 */
public class AES extends lte.trunk.tms.common.security.aes_tui.AES
{
}
