// Stand-in for the modem HAL struct lteradio@1.0::LocInfo; the call service only passes it through
// callbacks it ignores, so it carries no fields.
package vendor.tdtech.hardware.lteradio.V1_0;

public final class LocInfo {
}
