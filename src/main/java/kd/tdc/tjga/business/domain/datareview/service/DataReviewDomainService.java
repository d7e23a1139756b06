/*
 * Passes batch reads by id and batch updates of tjga_empapply records straight to the entity
 * service, adding no logic of its own.
 */
package kd.tdc.tjga.business.domain.datareview.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tdc.tjga.business.ServiceFactory;
import kd.tdc.tjga.business.domain.datareview.entityservice.DataReviewEntityService;

public class DataReviewDomainService {

    /**
     * Fetched from ServiceFactory once when the class loads and shared by every instance.
     */
    private static final DataReviewEntityService dataReviewEntityService = ServiceFactory.getService( DataReviewEntityService.class );

    public DynamicObject[] querySimpleDynamicObject( List< Long > pkIds ){
        return dataReviewEntityService.querySimpleDynamicObject( pkIds );
    }

    public void updateSimpleDynamicObject( DynamicObject[] dynamicObjects ){
        dataReviewEntityService.updateSimpleDynamicObject( dynamicObjects );
    }
}
