/*
 * Two separate sets of group-type codes. Btrunc holds enumerated values 0 to 4. GT3GPP holds
 * single-bit values from bit 8 (0x100) to bit 15 (0x8000), each a distinct bit, so a value can be
 * tested with a bitwise AND.
 */
package lte.trunk.ecomm.common.constants;

/**
 * @brief
 *   this file define group type definitions.
 */
public class GroupType
{
	/**
	 * These values are sequential, not bits: DYNAMIC (3) equals NORMAL (1) OR REGIONAL_BROADCAST
	 * (2), so compare them with == rather than by masking.
	 */
	public class Btrunc
	{
		/**
		 * 正常组或分级广播组或通播组
		 */
		public final static int ALL_BROADCAST = 0x00000000;

		/**
		 * 正常组
		 */
		public final static int NORMAL = 0x00000001;

		/**
		 * 分级广播组
		 */
		public final static int REGIONAL_BROADCAST = 0x00000002;

		/**
		 * 动态组
		 */
		public final static int DYNAMIC = 0x00000003;

		/**
		 * 调度员广播组
		 */
		public final static int PIS = 0x00000004;
	}

	// 3GPP组类型描述

	public class GT3GPP
	{
		/**
		 * 动态组标记，如果是动态组，GroupType的bit8=1，其他均为0。
		 */
		public final static int TEMPORARY_GROUP = 0x00000100;

		/**
		 * 双流标记
		 */
		public final static int DUAL_FLOOR = 0x00000200;

		/**
		 * 排队支持标记
		 */
		public final static int QUEUEING_SUPPORTED = 0x00000400;

		/**
		 * 是否为紧急组。如果是紧急组，所有bit除bit12=1外，其余均为0。
		 */
		public final static int EMERGENCY = 0x00001000;

		/**
		 * 迫近危险组，如果是危险组，GroupType的bit11=1，其他均为0。
		 */
		public final static int IMMINENT_PERIL = 0x00000800;

		/**
		 * 系统组，如果是系统组，GroupType的bit13=1，其他均为0。
		 */
		public final static int SYSTEM = 0x00002000;

		/**
		 * 通播组、分级广播组和调度员广播组，如果是广播组，GroupType的bit14=1，其他均为0。
		 */
		public final static int BROADCAST_GROUP = 0x00004000;

		/**
		 * 正常组，GroupType的bit15=1。
		 */
		public final static int NORMAL = 0x00008000;
	}
}
