// Stand-in for the host platform's ShardingUtil: holds BroadcastVO, the position of one node in a broadcast run.
package kd.bos.schedule.api;

/**
 * 分片工具 (holder of {@link BroadcastVO}).
 */
public class ShardingUtil {

    /**
     * 广播信息：本实例序号（从 0 开始）与实例总数 (index of this node, from 0, and the node count).
     */
    public static class BroadcastVO {

        private final int index;

        private final int total;

        public BroadcastVO(int index, int total) {
            this.index = index;
            this.total = total;
        }

        public int getIndex() {
            return index;
        }

        public int getTotal() {
            return total;
        }
    }
}
