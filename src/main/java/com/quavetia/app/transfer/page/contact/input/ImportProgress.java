/*
 * Value object for one step of an import: the item, its position out of a total, a title, and
 * success or a failure message. Lombok generates the accessors, `equals`, `hashCode` and
 * `toString`.
 */
package com.quavetia.app.transfer.page.contact.input;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@EqualsAndHashCode
@ToString
public class ImportProgress<T> {

    @Getter
    public final T data;

    @Getter
    @Setter
    public String title;

    @Getter
    public int total;

    @Getter
    public int index;

    @Getter
    @Setter
    public boolean success;

    @Getter
    @Setter
    public String failMsg;

    public ImportProgress(T data) {
        this.data = data;
    }

    /**
     * `index` and `total` have getters only, so this factory is how they get set; `success` starts
     * false.
     */
    public static <R> ImportProgress<R> index(R data, int index, int total) {
        ImportProgress<R> p = new ImportProgress<>(data);
        p.index = index;
        p.total = total;
        p.success = false;
        return p;
    }

}
