// Stand-in for the one world of a Bukkit server: every block is AIR until set, and the first touch of a
// block in a 16x16 chunk column fires ChunkLoadEvent for that chunk.
package standin;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.event.world.ChunkLoadEvent;

public class StandInWorld implements World {

	private final StandInServer server;
	private final Map<List<Integer>, StandInBlock.Cell> cells = new HashMap<List<Integer>, StandInBlock.Cell>();
	private final Set<List<Integer>> chunks = new HashSet<List<Integer>>();

	StandInWorld(StandInServer server) {
		this.server = server;
	}

	public String getName() {
		return "world";
	}

	public StandInBlock getBlockAt(int x, int y, int z) {
		final int cx = x >> 4, cz = z >> 4;
		if (chunks.add(Arrays.asList(cx, cz))) {
			server.callEvent(new ChunkLoadEvent(new Chunk() {
				public Block getBlock(int bx, int by, int bz) {
					return getBlockAt((cx << 4) + bx, by, (cz << 4) + bz);
				}
			}));
		}
		return new StandInBlock(this, x, y, z);
	}

	StandInBlock.Cell cell(int x, int y, int z) {
		StandInBlock.Cell c = cells.get(Arrays.asList(x, y, z));
		return c != null ? c : new StandInBlock.Cell();
	}

	void put(int x, int y, int z, StandInBlock.Cell cell) {
		cells.put(Arrays.asList(x, y, z), cell);
	}

}
