/*
 * Dialog listing the buildings the player can construct, each row showing the house picture, name
 * and its nonzero costs. setList builds the rows, checks each cost against the amounts the game
 * services report, and attaches a click handler. The handler either starts building on the owning
 * CityScreen or reports which resource is missing. The rows go into a vertical ScrollPane added to
 * the dialog.
 */
package de.belrivex.uriw.component;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import de.belrivex.uriw.UrImpWar;
import de.belrivex.uriw.pojo.Building;
import de.belrivex.uriw.screens.CityScreen;
import de.belrivex.uriw.screens.StagedScreen;

import java.util.List;

public class BuildingDialog extends StageDialog {

	public BuildingDialog(final UrImpWar game, StagedScreen context) {
		super(game, context, game.getMsg().get("createBuilding"));
		// Leaves a margin of 25 on each side and 50 above and below the stage.
		setSize(context.getStage().getWidth() - 50, context.getStage().getHeight() - 100);
		setPosition(25, 50);

		Label building = new Label(game.getMsg().get("chooseBuilding"), game.blackFontStyle);
		// A negative x of half the width centres the label on x=0 of the content actor.
		building.setPosition(-building.getWidth() / 2, 550);
		getActor().addActor(building);
	}

	public void setList(List<Building> list) {
		Table table = new Table();
		for (final Building building : list) {
			Group group = new Group();
			group.setWidth(getWidth()-40);
			group.setHeight(300);
			Image houseImage = new Image(game.getManager().get("data/house" + building.getHouseType() + ".png", Texture.class));
			// Scales the picture to a width of 256 and keeps its aspect ratio. A 512x256 texture
			// becomes 256x128 at y=150-64=86, centred in the 300-high row.
			float ratio = houseImage.getHeight() / houseImage.getWidth();
			houseImage.setSize(256, 256 * ratio);
			houseImage.setPosition(20, 150 - houseImage.getHeight() / 2);
			group.addActor(houseImage);
			Label houseName = new Label(game.getMsg().get("house" + building.getHouseType()), game.blackFontStyle);
			houseName.setPosition(300, 200);
			group.addActor(houseName);
			// x and y are a two-column slot grid for cost icons. With all four costs set: energy
			// at (300,100), ore at (550,100) then wrap to row 1, wood at (300,50), stone at
			// (550,50).
			int x = 0;
			int y = 0;
			Label costLabel = new Label(game.getMsg().get("buildcost"), game.goldFontStyle);
			costLabel.setFontScale(2);
			costLabel.setPosition(300, 150);
			group.addActor(costLabel);
			boolean affordable = true;
			boolean needEnergy = false;
			if (building.getCost().getEnergy() > 0) {
				Image energy = new Image(game.getManager().get("data/res_gold.png", Texture.class));
				energy.setSize(32, 32);
				energy.setPosition(300, 100);
				group.addActor(energy);
				Label amount = new Label(Integer.toString(building.getCost().getEnergy()), game.goldFontStyle);
				amount.setFontScale(2);
				amount.setPosition(350, 100);
				group.addActor(amount);
				// needEnergy is set only when energy is short. A click then asks for energy even
				// if other resources are also short.
				affordable = game.getGoogleServices().getMoves() >= building.getCost().getEnergy();
				if (!affordable) {
					needEnergy = true;
				}
				x++;
			}
			if (building.getCost().getOre() > 0) {
				Image ore = new Image(game.getManager().get("data/res_ore.png", Texture.class));
				ore.setSize(32, 32);
				ore.setPosition(300 + x * 250, 100);
				group.addActor(ore);
				Label amount = new Label(Integer.toString(building.getCost().getOre()), game.goldFontStyle);
				amount.setFontScale(2);
				amount.setPosition(350 + x * 250, 100);
				group.addActor(amount);
				// Ore ignores y because it can only be preceded by energy, so it is always in the
				// first row.
				affordable &= game.getGoogleServices().getOre() >= building.getCost().getOre();
				x++;
				if (x == 2) {
					x = 0;
					y++;
				}
			}
			if (building.getCost().getWood() > 0) {
				Image wood = new Image(game.getManager().get("data/res_wood.png", Texture.class));
				wood.setSize(32, 32);
				wood.setPosition(300 + x * 250, 100 - y * 50);
				group.addActor(wood);
				Label amount = new Label(Integer.toString(building.getCost().getWood()), game.goldFontStyle);
				amount.setFontScale(2);
				amount.setPosition(350 + x * 250, 100 - y * 50);
				group.addActor(amount);
				affordable &= game.getGoogleServices().getWood() >= building.getCost().getWood();
				x++;
				if (x == 2) {
					x = 0;
					y++;
				}
			}
			if (building.getCost().getStone() > 0) {
				Image stone = new Image(game.getManager().get("data/res_stone.png", Texture.class));
				stone.setSize(32, 32);
				stone.setPosition(300 + x * 250, 100 - y * 50);
				group.addActor(stone);
				Label amount = new Label(Integer.toString(building.getCost().getStone()), game.goldFontStyle);
				amount.setFontScale(2);
				amount.setPosition(350 + x * 250, 100 - y * 50);
				group.addActor(amount);
				affordable &= game.getGoogleServices().getStone() >= building.getCost().getStone();
				x++;
				if (x == 2) {
					x = 0;
					y++;
				}
			}
			group.setTouchable(Touchable.enabled);
			// Affordability is fixed when the row is built, so later changes in resources only
			// show after setList is called again.
			final boolean finalAffordable = affordable;
			final boolean finalNeedEnergy = needEnergy;
			group.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					super.clicked(event, x, y);
					if (finalAffordable) {
						((CityScreen) context).build(building);
						hide();
					} else {
						if (finalNeedEnergy) {
							game.getGoogleServices().needEnergy(building.getCost().getEnergy());
						} else {
							game.getGoogleServices().tooFewResources();
						}
					}
				}
			});
			table.add(group).width(group.getWidth()).height(group.getHeight()).center().row();
		}
		ScrollPane scrollPane = new ScrollPane(table);
		scrollPane.setScrollingDisabled(false, false);
		scrollPane.setWidth(getWidth() - 20);
		scrollPane.setHeight(1000);
		// Places the 1000-high pane from -500 to 500, centred vertically on the content origin
		// like the title label.
		scrollPane.setPosition(-scrollPane.getWidth() / 2, -500);
		scrollPane.layout();
		addActor(scrollPane);
	}
}
