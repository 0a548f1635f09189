package me.landania.objective.models.index
