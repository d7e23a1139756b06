// Stand-in for the host platform's DataSet: the rows a query read, iterated once.
package kd.bos.algo;

import java.util.Iterator;
import java.util.List;

public class DataSet implements Iterator<Row> {

    private final List<Row> rows;

    private int position;

    public DataSet(List<Row> rows) {
        this.rows = rows;
    }

    public DataSet top(int count) {
        return new DataSet(rows.subList(position, Math.min(rows.size(), position + count)));
    }

    @Override
    public boolean hasNext() {
        return position < rows.size();
    }

    @Override
    public Row next() {
        return rows.get(position++);
    }

    public void close() {
        position = rows.size();
    }
}
