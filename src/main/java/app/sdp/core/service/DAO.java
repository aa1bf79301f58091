package app.sdp.core.service;

/**
 * Data Access Object 标记接口
 * 不含任何抽象方法和成员变量
 */


public interface DAO {

}
