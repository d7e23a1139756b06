/*
 * Looks up a review form record by id with the caller's property list by delegating directly to
 * ReviewFormRepository, with no filtering or post-processing of its own.
 */
package kd.tdc.tjga.business.domain.service.impl.config;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tdc.tjga.business.domain.repository.ReviewFormRepository;
import kd.tdc.tjga.business.domain.service.config.IReviewFormDomainService;

/**
 * <br>
 * 
 * 述职评定方案域服务实现类
 *
 */
public class ReviewFormDomainService implements IReviewFormDomainService{

    /**
     * 根据述职评定方案ID和属性查询述职评定方案信息
     * 
     * @param properties 属性
     * @param id 述职评定方案ID
     * @return 述职评定方案信息
     */
    @Override
    public DynamicObject queryReviewFormById(String properties, Long id) {
        return ReviewFormRepository.queryReviewFormById(properties, id);
    }


}
