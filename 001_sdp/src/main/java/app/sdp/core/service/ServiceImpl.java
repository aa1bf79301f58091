package app.sdp.core.service;

import app.sdp.core.dto.BaseDTO;
import app.sdp.core.util.FrameConstant;
import app.sdp.core.util.SdpStarterUtils;

import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 功能说明: 业务处理类，所有业务处理类需继承此类
 */
public class ServiceImpl {

    private static final Log logger = LogFactory.getLog(ServiceImpl.class);

    /**
     * Functional description: Form DTO object used for pagination
     */
    private BaseDTO baseDTO;

    /**
     * Functional description: Set the form DTO object
     *
     * @param dto  description: passed parameter
     */
    public void setForm(BaseDTO dto) {
        this.baseDTO = dto;
    }

    /**
     * Functional Description: get BaseDTO pagination object
     *
     * @return  description：BaseDTO pagination object
     */
    public BaseDTO getBaseDTO() {
        return baseDTO;
    }

    /**
     * Functional Description: Declare a pagination processor to process paging operations.
     */
    @Deprecated
    public abstract class PageHandler {
        /**
         * Functional description: constructor, first get BaseDTO, then execute the key method handlePage, where the paging method object is executed
         *
         * @throws IllegalArgumentException BaseDTO instance not obtained
         */
        @Deprecated
        public PageHandler() throws IllegalArgumentException {
            // Any exception here is rethrown as IllegalArgumentException, including a
            // NullPointerException when setForm was never called.
            try {
                if (baseDTO.isAutoPagesize()) {
                    // Auto mode ignores the DTO's own size and uses the global
                    // FrameConstant.pageSize.
                    PageHelper.startPage(baseDTO.getCurrentPage(), FrameConstant.pageSize);
                } else {
                    PageHelper.startPage(baseDTO.getCurrentPage(), baseDTO.getPageSize());
                }
            } catch (Exception e) {
                throw new IllegalArgumentException("The DTO \"BaseDTO\" object is not set in service");
            }
            // Runs inside the constructor after startPage, so the first MyBatis query in
            // handlePage is the paged one. Subclass instance fields are not initialised yet at
            // this point.
            List<Object> records = handlePage();

            baseDTO.setRecords(records);
            PageInfo<Object> page = new PageInfo<Object>(records);
            baseDTO.setTotalPage(page.getPages());
            // The long total is narrowed to int; totals beyond Integer.MAX_VALUE keep only their
            // low-order bits.
            baseDTO.setTotalRecord(new BigDecimal(page.getTotal()).intValue());
            baseDTO.setHasNextPage(page.isHasNextPage());
            baseDTO.setHasPreviousPage(page.isHasPreviousPage());

        }

        /**
         * Functional Description: Paging method execution object: runs the paging query
         *
         * @return List set
         */
        public abstract List<Object> handlePage();
    }

    /**
     * 功能说明: DAO实例获取, 根据类名从Spring容器中获取DAO实例
     * @param clazz DAO类
     * @return DAO实例化对象
     */
    protected static synchronized DAO getDAO(Class<?> clazz) {
        logger.info("Get DAO instance :" + clazz.getSimpleName());
        // The bean name is the simple class name with its first letter lowered, e.g. UserDaoImpl
        // becomes "userDaoImpl". The result is cast to DAO.
        return SdpStarterUtils.getBean(processNameToPropertyName(clazz.getSimpleName()));
    }

    /**
     * 驼峰式命名转换（首字母小写）
     * @param impleName 接口实现类的类名
     * @return 转换后字符串
     */
    private static String processNameToPropertyName(String impleName) {
        // Null or blank input returns an empty string. Leading spaces are only checked, never
        // removed.
        if (impleName == null || "".equals(impleName.trim()))
            return "";
        String front = impleName.substring(0, 1).toLowerCase();
        String end = impleName.substring(1);
        return front + end;
    }
}
