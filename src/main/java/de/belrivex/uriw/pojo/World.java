/*
 * Holds the map state for one world: a floor grid of tile codes, a per-tile list of decoration
 * images, and a walkable grid four times finer in each direction, plus missions and items keyed by
 * id. init must run first, because it sizes and fills all three grids from maxX columns and maxY
 * rows, and every grid is indexed [y][x]. setupWalkables then rebuilds the walkable grid from a
 * collection of houses. It blocks squares under each house with health above zero and empties the
 * decoration list of the tile each house stands on.
 */
package de.belrivex.uriw.pojo;

import de.belrivex.uriw.component.SkewImage;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class World {

    /**
     * Tile codes stored in floor; init fills every cell with WORLD_GRASS.
     */
    public static final char WORLD_BUILDSPOT = '1';
    public static final char WORLD_GRASS = '0';
    public static final char WORLD_RUINSPOT = '2';
    /**
     * Per-tile decoration lists indexed [y][x]; cells stay null until setDeco assigns one.
     */
    List<SkewImage>[][] deco;
    /**
     * Bodendarstellung
     */
    char[][] floor;
    int maxX;
    int maxY;
	private List<Mission> missions;
    /**
     * Walkable squares for attackers, available squares
     */
    boolean[][] walkable;
    /**
     * Items keyed by their id; adding an item whose id is already present replaces the earlier
     * one, and loadItem returns null for an unknown id.
     */
    Map<Long, Item> items = new HashMap<Long, Item >();

    /**
     * Truncates the float tile coordinates to indexes and empties that tile's decoration list; a
     * null cell is left as it is.
     */
    private void removeDeco(float dy, float dx) {
        List<SkewImage> l = getDeco()[(int) dy][(int) dx];
        if (l != null && !l.isEmpty()) {
            l.clear();
        }
    }

    public void addItem(Item item) {
		items.put(item.id, item);
		
	}

	public List<SkewImage>[][] getDeco() {
        return deco;
    }

    public char[][] getFloor() {
        return floor;
    }

    /**
     * Returns a fixed 20 regardless of world state.
     */
    public Integer getMaxMoves() {
        return 20;
    }

    public int getMaxX() {
        return maxX;
    }

    public int getMaxY() {
        return maxY;
    }

	public List<Mission> getMissions() {
		return missions;
	}

	public boolean[][] getWalkable() {
        return walkable;
    }

    public void init(int maxX, int maxY) {

        this.maxX = maxX;
        this.maxY = maxY;
        floor = new char[maxY][maxX];
        // Each tile maps to a 4x4 block of walkable squares, so a world with maxX 10 and maxY 8
        // gets a grid of 32 rows by 40 columns.
        walkable = new boolean[maxY * 4][maxX * 4];
        deco = new LinkedList[maxY][maxX];

        for (int i = 0; i < maxX; i++) {
            for (int j = 0; j < maxY; j++) {
                floor[j][i] = WORLD_GRASS;
            }
        }

        for (int i = 0; i < maxX * 4; i++) {
            for (int j = 0; j < maxY * 4; j++) {
                walkable[j][i] = true;
            }
        }
    }

    public Item loadItem(Long id) {
		return items.get(id);
	}
	
	public void setDeco(int y, int x, List<SkewImage> deco) {
        this.deco[y][x] = deco;
    }

    /**
     * Only stores the bound; grids already allocated by init keep their size.
     */
    public void setMaxX(int maxX) {
        this.maxX = maxX;
    }

    public void setMaxY(int maxY) {
        this.maxY = maxY;
    }

	public void setMissions(List<Mission> missions) {
		this.missions = missions;
	}

	/**
	 * Starts from an all-walkable grid on each call, so houses whose health has dropped to zero
	 * since the last call free their squares again.
	 */
	public void setupWalkables(Collection<House> houses) {
        for (int i = 0; i < maxX * 4; i++) {
            for (int j = 0; j < maxY * 4; j++) {
                walkable[j][i] = true;
            }
        }

        // each intact house blocks a 3x3 block of walkable squares
        for (House house : houses) {
            if (house.health > 0) {
                // Example: dx 512 and dy 384 give a base row and column of 8, so rows 9 to 11 and
                // columns 9 to 11 are blocked, leaving the first row and column of that tile's 4x4
                // block open.
                walkable[(int) (house.dy * 4.0F / 192.0F + 1.0F)][(int) (house.dx * 4.0F / 256.0F + 1.0F)] = false;
                walkable[(int) (house.dy * 4.0F / 192.0F + 1.0F)][(int) (house.dx * 4.0F / 256.0F + 2.0F)] = false;
                walkable[(int) (house.dy * 4.0F / 192.0F + 1.0F)][(int) (house.dx * 4.0F / 256.0F + 3.0F)] = false;
                walkable[(int) (house.dy * 4.0F / 192.0F + 2.0F)][(int) (house.dx * 4.0F / 256.0F + 1.0F)] = false;
                walkable[(int) (house.dy * 4.0F / 192.0F + 2.0F)][(int) (house.dx * 4.0F / 256.0F + 2.0F)] = false;
                walkable[(int) (house.dy * 4.0F / 192.0F + 2.0F)][(int) (house.dx * 4.0F / 256.0F + 3.0F)] = false;
                walkable[(int) (house.dy * 4.0F / 192.0F + 3.0F)][(int) (house.dx * 4.0F / 256.0F + 1.0F)] = false;
                walkable[(int) (house.dy * 4.0F / 192.0F + 3.0F)][(int) (house.dx * 4.0F / 256.0F + 2.0F)] = false;
                walkable[(int) (house.dy * 4.0F / 192.0F + 3.0F)][(int) (house.dx * 4.0F / 256.0F + 3.0F)] = false;
            }
            // Runs for every house, intact or not; dy/192 and dx/256 pick the tile, which is
            // [2][2] for the example above.
            removeDeco(house.dy / 192.0F, house.dx / 256.0F);
        }
    }
}
