package app.sdp.core.service;

import app.sdp.core.dto.BaseDTO;
import app.sdp.core.dto.DTO;
import app.sdp.core.util.FrameConstant;
import app.sdp.core.util.SdpStarterUtils;

import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;

import java.beans.Introspector;
import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 提供了DTO类BaseDTO对象的获取和设置方法，按名称获取DAO实例，以及相关的抽象内部类定义。
 */

public class ServiceImpl<T extends DTO>{
    private final static Log logger= LogFactory.getLog(ServiceImpl.class);

    private BaseDTO<DTO> baseDTO;

    public void setForm(BaseDTO<DTO> baseDTO){
        this.baseDTO = baseDTO;
    }
    public BaseDTO<DTO> getBaseDTO(){
        return baseDTO;
    }

    /**
     * Synchronized on the class, so DAO lookups from every instance run one at a time.
     */
    protected static synchronized DAO getDAO(Class<?> clazz){
        logger.info("Get DAO instance :" + clazz.getSimpleName());
        // The bean name is the simple class name as Spring names a bean by default, e.g. UserDAO
        // becomes "userDAO" and TDao stays "TDao". A bean of another type fails the cast with
        // ClassCastException.
        return SdpStarterUtils.getBean(processNameToPropertyName(clazz.getSimpleName()));
    }

    @Deprecated
    public abstract class PageHandler{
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

            baseDTO.setRecords((List) records);
            PageInfo<Object> page = new PageInfo<Object>(records);
            baseDTO.setTotalPage(page.getPages());
            // The long total is narrowed to int; totals beyond Integer.MAX_VALUE keep only their
            // low-order bits.
            baseDTO.setTotalRecord(new BigDecimal(page.getTotal()).intValue());
            baseDTO.setHasNextPage(page.isHasNextPage());
            baseDTO.setHasPreviousPage(page.isHasPreviousPage());

        }

        public abstract List<Object> handlePage();
    }


    /**
     * 将类名首字母转为小写，得到bean名称。
     * @param sourceString 源数据。
     * @return String
     */
    private static String processNameToPropertyName(String sourceString)
    {
        // A null or blank name yields "" instead of an exception.
        if(sourceString==null || "".equals(sourceString.trim()))
            return "";

        // Spring's rule for default bean names: only the first character is lowered, and not even
        // that when the first two are both capitals.
        return Introspector.decapitalize(sourceString);
    }
}
