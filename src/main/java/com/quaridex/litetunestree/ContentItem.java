/*
 * Wraps one ContentDirectory entry, either a Container or an Item, together with the Service it
 * came from. The constructor used sets isContainer, and that flag decides which of getContainer
 * and getItem returns the object and which returns null. A container can also be flagged as the
 * entry that leads back to the parent directory. Equality goes by the entry's ID. toString gives
 * the text a list shows for the entry.
 */
package com.quaridex.litetunestree;

import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.Item;

public class ContentItem {
    private String id;//文件的ID
    private DIDLObject content;  //Item或者Container的实例
    private Service service;
    private Device device;
    private Boolean isContainer;

    //是否为返回上一层目录的条目
    private Boolean isParentItem = false;

    public ContentItem(Container container, Service service, Boolean isParentItem){
        this.service = service;
        this.content = container;
        this.id = container.getId();
        this.isContainer = true;
        this.isParentItem = isParentItem;
    }

    public ContentItem(Item item, Service service){
        this.service = service;
        this.content = item;
        this.id = item.getId();
        this.isContainer = false;
    }

    public boolean IsParentItem() {
        return isParentItem;
    }

    public Container getContainer(){
        // The cast matches the constructor used, since content is a Container exactly when
        // isContainer is true.
        return isContainer ? (Container)content:null;
    }

    public Item getItem(){
        return isContainer?  null:(Item)content;
    }

    public Service getService(){
        return this.service;
    }

    public Boolean isContainer(){
        return this.isContainer;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ContentItem that = (ContentItem) o;
        // Only the ID is compared, so two wrappers with the same ID are equal even if they hold
        // different objects or services.
        return id.equals(that.id);
    }

    @Override
    public int hashCode() {
        return content.hashCode() ;
    }

   @Override
    public String toString() {
        // A parent entry shows the fixed label whatever its title; other containers get a leading
        // space before their title, which sets them apart from items.
        return isParentItem?" [上一层目录]":(isContainer ? " "+content.getTitle() : content.getTitle());
    }
}
