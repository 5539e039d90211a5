/*
 * A plain mutable holder with getters and setters that store and return values unchanged, with no
 * validation.
 */
package lte.trunk.terminal.contacts.bean;

/**
 * @className: BtruncGroupBaseInfo
 * @package: lte.trunk.terminal.contacts.bean
 * @description: 集群组基本信息（NAS表或btrunc表中的一行）
 */
public class BtruncGroupBaseInfo {
  /**
   * 数据库中的id
   */
  private int id;
  /**
   * The strings stay null and the id stays 0 until set; any value, null included, is accepted.
   */
  private String groupNumber;
  private String groupName;
  private String groupCornetNumber;

  public int getId() {
    return id;
  }
  public void setId(int id) {
    this.id = id;
  }
  public String getGroupNumber() {
    return groupNumber;
  }
  public void setGroupNumber(String groupNumber) {
    this.groupNumber = groupNumber;
  }
  public String getGroupName() {
    return groupName;
  }
  public void setGroupName(String groupName) {
    this.groupName = groupName;
  }
  public String getGroupCornetNumber() {
    return groupCornetNumber;
  }
  public void setGroupCornetNumber(String groupCornetNumber) {
    this.groupCornetNumber = groupCornetNumber;
  }
}
