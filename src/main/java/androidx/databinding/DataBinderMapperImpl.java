/*
 * Puts the app's generated binding mapper into the merged lookup chain, so bindings for the app's
 * layouts are found through this one mapper.
 */
package androidx.databinding;

/**
 * Written as the data-binding compiler writes it: DataBindingUtil instantiates this class by name and
 * reaches the app's mapper (and, through it, the library mappers) from here.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.norvano.family360.DataBinderMapperImpl());
    }
}
